/*
 * Identification page of a subscription dialog. It collects a source database, a mirror database
 * and a target value, alongside the name and description fields it inherits. Its buttons open
 * selection dialogs that report back through processResult, which writes the choice into the
 * parent's master or mirror settings and into the text fields. Each button action and each result
 * ends in checkPage, which revalidates all pages through the parent and sets which controls are
 * enabled. The define button tests connections to the master and mirror databases, then creates or
 * reshows the subscribe frame that the parent holds.
 */
package com.ibm.mobileservices.admin.subscription.rdb.dpropr;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.ResultProcessor;
import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonAuthenticationPage;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.DatabaseSingleSelectDialog;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.UICache;

import calbefen.DatabaseSelectionDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import repl.DPSubscribeFrame;

/**
 * Acts as its own action listener for the three buttons and as the ResultProcessor that the
 * database selection dialog calls back. The text fields also register this page as their key
 * listener through the inherited type.
 */
public class SubscriptionDProprDialogIdentificationPage extends CommonIdentificationPage implements ActionListener, ResultProcessor
{
   /**
    * Owning dialog. checkPage and every handler dereference it, so it must be set before any of
    * them runs.
    */
   private SubscriptionDProprDialog     parent;
   private SmartField                   sourceDatabaseTF;
   private JButton                      sourceDatabaseButton;
   private JButton                      defineSubscriptionButton;
   private SmartField                   mirrorDatabaseTF;
   private JButton                      mirrorDatabaseButton;
   /**
    * This field is created and listened to here but not placed on any panel. It holds the target
    * value read by getTableTarget and filled by refreshFields and processSourceDatabaseButton.
    */
   private SmartField                   tableTargetTF;
   /**
    * One-shot flag: when true, the next checkPage shows a status message and clears the flag
    * again.
    */
   private boolean                      mirrorResetSw   = false;
   /**
    * Wrapper around the define button so checkPage can draw or remove a border around it.
    */
   private JPanel                       defineBtnHolder = new JPanel(new BorderLayout());

   /**
    * Tells processResult whether a DatabaseSelectionDialog result belongs to the source field or
    * the mirror field. processSourceDatabaseButton sets it to true.
    */
   private boolean isSourceDatabaseButton = true;

   public SubscriptionDProprDialogIdentificationPage(SubscriptionDProprDialog p)
   {
      super(p);
      parent = p;
      init();
   }

   public void makeMainPanel(JPanel p)
   {
      super.makeMainPanel(p);

      // The source field is disabled, so the user cannot type in it. Its text comes only from
      // processResult or refreshFields.
      sourceDatabaseTF = new SmartField(4096, 156);
      sourceDatabaseTF.setRequired(true);
      sourceDatabaseTF.setEnabled(false);
      mirrorDatabaseTF = new SmartField(4096, 18);
      mirrorDatabaseTF.setRequired(true);
      mirrorDatabaseTF.setEnabled(true);
      mirrorDatabaseButton = new JButton(DSYStringPool.get(124));
      tableTargetTF = new SmartField(4096, 18);
      sourceDatabaseButton = new JButton(DSYStringPool.get(124));
      defineSubscriptionButton = new JButton(DSYStringPool.get(88));
      defineSubscriptionButton.setMnemonic(DSYStringPool.getMnemonicCode(88));
      defineSubscriptionButton.setEnabled(false);

      // Typing in any of the fields reaches this page's inherited key handling.
      sourceDatabaseTF.addKeyListener(this);
      sourceDatabaseButton.addActionListener(this);
      mirrorDatabaseTF.addKeyListener(this);
      defineSubscriptionButton.addActionListener(this);
      mirrorDatabaseButton.addActionListener(this);
      tableTargetTF.addKeyListener(this);

      // Labels and field panels are added in the same order, so each label lines up with its row:
      // source first, then mirror.
      JLabel IDLabel = new JLabel(DSYStringPool.get(332));
      IDLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(332));
      IDLabel.setLabelFor(sourceDatabaseTF);
      getMainPanelLabels().add(IDLabel);

      IDLabel = new JLabel(DSYStringPool.get(247));
      IDLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(247));
      IDLabel.setLabelFor(mirrorDatabaseTF);
      getMainPanelLabels().add(IDLabel);

      JPanel panel = getPanel();
      panel.setLayout(new BorderLayout(0, 0));
      panel.add("Center", sourceDatabaseTF);
      panel.add("East", sourceDatabaseButton);
      getMainPanelFields().add(panel);

      panel = getPanel();
      panel.setLayout(new BorderLayout(0, 0));
      panel.add("Center", mirrorDatabaseTF);
      panel.add("East", mirrorDatabaseButton);
      getMainPanelFields().add(panel);

      // The define button sits west-aligned in the south area, inside defineBtnHolder, with an
      // empty label filling the centre.
      panel = getPanel();
      panel.setLayout(new BorderLayout(7, 7));
      panel.add(new JLabel(), "Center");
      defineBtnHolder.add(defineSubscriptionButton, BorderLayout.CENTER);
      panel.add(defineBtnHolder, "West");
      getMainPanel().add(panel, "South");

      // Sets the initial enabled state of the controls; this needs parent to be set already.
      checkPage();
   }

   /**
    * Clears any old status text, dispatches on the button that fired, then always rechecks the
    * page so enabled states follow the new values.
    */
   public void actionPerformed(ActionEvent ev)
   {
      ((CommonDialog) parent).clearStatusInfo();

      if (ev.getSource().equals(sourceDatabaseButton))
      {
         processSourceDatabaseButton();
      }
      else if (ev.getSource().equals(defineSubscriptionButton))
      {
         processDefineSubscriptionButton();
      }
      else if (ev.getSource().equals(mirrorDatabaseButton))
      {
         processMirrorDatabaseButton();
      }
      checkPage();
   }

   /**
    * Makes the source dialog's result go to the source branch of processResult. createSubs is
    * called first so the master's system, instance and database can be read. If all three are set,
    * the dialog opens at that database; otherwise it falls back to the subscription's own
    * database, system and instance.
    */
   private void processSourceDatabaseButton()
   {
      isSourceDatabaseButton = true;

      parent.getSubscriptionDPropr().getMasterAs().createSubs();
	  
      if(((parent.getSubscriptionDPropr().getMasterAs().getSubSystem()) !=null) && 
         ((parent.getSubscriptionDPropr().getMasterAs().getSubInstance()) !=null) && 
         ((parent.getSubscriptionDPropr().getMasterAs().getSubDatabase()) !=null) )
      {

        new DatabaseSelectionDialog(this, parent,
           		                          parent.getSubscriptionDPropr().getMasterAs().getSubDatabase().getHost(),
           		                          parent.getSubscriptionDPropr().getMasterAs().getSubSystem(),
                                          parent.getSubscriptionDPropr().getMasterAs().getSubInstance(),
                                          parent.getSubscriptionDPropr().getMasterAs().getSubDatabase(), "",DatabaseSelectionDialog.FILTER_NONE);  
      
      }else
      {
         new DatabaseSelectionDialog(this, parent, parent.getSubscription().getDatabase().getHost(), parent.getSubscription().getDatabase().getSystem(), parent.getSubscription().getDatabase().getInstance(), parent.getSubscription().getDatabase(), "", DatabaseSelectionDialog.FILTER_NONE);       
      }

      // When the target is still blank and the master has a database, that database name is copied
      // into the target field.
      if ((getTableTarget().equals("")) && (parent.getSubscriptionDPropr() != null) && (parent.getSubscriptionDPropr().getMasterAs() != null) && ((parent.getSubscriptionDPropr().getMasterAs().getDatabase()) != null)) tableTargetTF.setText(parent.getSubscriptionDPropr().getMasterAs().getDatabase());
   }

   /**
    * Stops early, with only a trace, when no source database has been chosen.
    */
   private void processDefineSubscriptionButton()
   {
      if (parent.getSubscriptionDPropr().getMasterAs().getSubDatabase() == null)
      {
         if (DSYUtilities.tracingError())
         {
            DSYUtilities.traceError(getClass().getName(), "processDefineSubscriptionButton", "database object is null; can not display subscription frame");
         }
         return;
      }
      else
      {
         // For a new subscription, the mirror name must pass
         // isValidMirrorDatabaseNameNotUsingSource against the source. Otherwise message DSYM155E
         // is shown with the mirror and source names, and nothing else runs.
         if (!parent.isEdit())
         {
            DSYDatabase        sourceDB = DSYDatabase.getSingleInstance();
            if (!sourceDB.isValidMirrorDatabaseNameNotUsingSource(getTableSource(), getTableMirror()))
            {
               DSYUtilGUI.displayDSYMessage(Messages.DSYM155E, new String[] { getTableMirror(), getTableSource() });
               return;
            }
         }

         // Check that we can connect to the source database.

         if (  (parent.getSubscriptionDPropr().getMasterAs().getSubDatabase() != null) &&
         	   (parent.getSubscriptionDPropr().getMasterAs().getSubDatabase().getAlias() != null) &&
         	   (!parent.getSubscriptionDPropr().getMasterAs().getSubDatabase().getAlias().equals("")) )
         {
            // The master connection is tested only when the source has a non-blank alias. The
            // connection is only a probe and is shut down on both paths, so no connection stays
            // open.
            DSYDatabase masterDB = parent.getSubscriptionDPropr().getMasterAs().connect();
            if ((masterDB == null) || !masterDB.isConnected())
            {
               if (masterDB != null)
                  masterDB.shutdown();
               masterDB = null;
               DSYUtilGUI.displayDSYMessage(Messages.DSYG003E, UICache.array(parent.getSubscriptionDPropr().getMasterAs().getSubDatabase().getAlias()));
               if (DSYUtilities.tracingExit())
               {
                  DSYUtilities.traceExit(getClass().getName(), "processDefineSubscriptionButton", new Object[] { "DSYG003E master" });
               }
               return;
            }
            if (masterDB != null)
                masterDB.shutdown();
            masterDB = null;
         }

         // Check that we can connect to the mirror database.

         DSYDatabase mirrorDB = DSYDatabase.getCachedDatabase("JDBC:DB2:" + getTableMirror(), "COM.ibm.db2.jdbc.app.DB2Driver", ((CommonAuthenticationPage) parent.getAuthPage()).getUserid2(), ((CommonAuthenticationPage) parent.getAuthPage()).getPassword2());
         // The mirror connection comes from the cached database built from the JDBC URL
         // "JDBC:DB2:" plus the mirror name, using the second user ID and password from the
         // authentication page. A failed or null connection shows DSYG003E with the mirror name
         // and returns; a good one is shut down at once.
         if ((mirrorDB == null) || !mirrorDB.isConnected())
         {
            if (mirrorDB != null)
               mirrorDB.shutdown();
            mirrorDB = null;
            DSYUtilGUI.displayDSYMessage(Messages.DSYG003E, UICache.array(getTableMirror()));
            if (DSYUtilities.tracingExit())
            {
               DSYUtilities.traceExit(getClass().getName(), "processDefineSubscriptionButton", new Object[] { "DSYG003E mirror" });
            }
            return;
         }
         if (mirrorDB != null)
             mirrorDB.shutdown();
         mirrorDB = null;

         // The subscribe frame is built only once and stored in the parent, so later clicks reuse
         // it. Edit mode passes the existing replication subscription; a new subscription passes
         // null for the last two arguments.
         if (parent.getDpSubscribeFrame() == null)
         {
            if (!isEdit())
            {
               parent.setDpSubscribeFrame(new DPSubscribeFrame(parent, DSYUtilGUI.getJFrame(), parent.getSubscriptionDPropr().getMasterAs().getSubDatabase(), null, null));
            }
            else
            {
               parent.setDpSubscribeFrame(new DPSubscribeFrame(parent, DSYUtilGUI.getJFrame(), parent.getSubscriptionDPropr().getMasterAs().getSubDatabase(), parent.getSubscriptionDPropr().getReplicationSubscription()));
            }
         }
         else
         {
            parent.getDpSubscribeFrame().show();
         }
      }

   }

   private void processMirrorDatabaseButton()
   {
      // Opens the single-select dialog for the mirror database. The boolean flags are passed as
      // given.
      new DatabaseSingleSelectDialog(parent, DSYStringPool.get(83), DSYStringPool.get(82), "dsysync/dstdms", false, true, true, false);
   }

   /**
    * Public entry point for setting the mirror. It stores the name in the field and then tells the
    * parent the mirror has changed.
    */
   public void processMirrorDatabaseButton(String newdb)
   {
      setTableMirror(newdb);
      parent.processReplicationMirrorChanged();
   }

   /**
    * True only when the inherited fields are empty and the source, mirror and target texts are all
    * blank.
    */
   public boolean isEmpty()
   {
      if (super.isEmpty())
      {
         if (  getTableSource().equals("") &&
         	   getTableMirror().equals("") &&
         	   getTableTarget().equals("") )
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Clears this page's three fields before the inherited reset runs.
    */
   public void resetFields()
   {
      sourceDatabaseTF.setText("");
      tableTargetTF.setText("");
      mirrorDatabaseTF.setText("");
      super.resetFields();
   }

   /**
    * Reloads the fields from the parent's SubscriptionDPropr: source from the master SID, mirror
    * from the mirror database, target from target_database. It then rechecks the page.
    */
   public void refreshFields()
   {
      super.refreshFields();
      sourceDatabaseTF.setText(parent.getSubscriptionDPropr().getMasterAs().getSID());
      mirrorDatabaseTF.setText(parent.getSubscriptionDPropr().getMirrorAs().getDatabase());
      tableTargetTF.setText(parent.getSubscriptionDPropr().getTarget_database());
      checkPage();
   }

   /**
    * Source and mirror are required, but the target is not checked here.
    */
   public boolean isPageValid()
   {
      if (  super.isPageValid() &&
      	    !getTableSource().equals("") &&
            !getTableMirror().equals("") )
      {
         return true;
      }
      return false;
   }

   /**
    * A null stored SID counts as changed, because String.equals(null) returns false.
    */
   public boolean isTableSourceChanged()
   {
      if (!getTableSource().equals(parent.getSubscriptionDPropr().getMasterAs().getSID()))
      {
         return true;
      }
      return false;
   }

   public boolean isTableMirrorChanged()
   {
      if (!getTableMirror().equals(parent.getSubscriptionDPropr().getMirrorAs().getDatabase()))
      {
         return true;
      }
      return false;
   }

   /**
    * Compares the upper-cased field text with the stored value. For example, a stored target
    * "sample" against the field text "sample" gives "SAMPLE", so it is reported as changed.
    */
   public boolean isTableTargetChanged()
   {
      if (!getTableTarget().equals(parent.getSubscriptionDPropr().getTarget_database()))
      {
         return true;
      }
      return false;
   }

   /**
    * Changed if any inherited field or any of the three database fields differs from the stored
    * subscription.
    */
   public boolean isChanged()
   {
      return (super.isChanged() || isTableSourceChanged() || isTableMirrorChanged() || isTableTargetChanged() );
   }

   public void checkPage()
   {
      parent.checkAllPages();
      // The identification fields are locked while editing or once a subscription frame exists
      if ( ((!isEdit()) && (parent.getDpSubscribeFrame() != null)) || (isEdit()) )
         getNameTF().setEnabled(false);
      else
         getNameTF().setEnabled(true);

      // The mirror controls and the source button follow the name field's enabled state, so all of
      // them lock together.
      mirrorDatabaseButton.setEnabled(getNameTF().isEnabled());
      mirrorDatabaseTF.setEnabled(getNameTF().isEnabled());
      // Upper-cases the mirror text on every check; for example, a typed "mirdb" becomes "MIRDB".
      mirrorDatabaseTF.setText(getTableMirror().toUpperCase());
      sourceDatabaseButton.setEnabled(getNameTF().isEnabled());

      if (parent.getAuthPage() != null)
      {
         // Define is enabled only when this page and the authentication page are both valid. A red
         // border marks it whenever it is enabled while the parent's OK button is not.
         defineSubscriptionButton.setEnabled((isPageValid() && ((CommonAuthenticationPage) parent.getAuthPage()).isPageValid()));
         if ((defineSubscriptionButton.isEnabled()) && (!parent.okButton.isEnabled()))
         {
            defineBtnHolder.setBorder(BorderFactory.createMatteBorder(1,1,1,1,Color.red));
         }
         else
         {
            defineBtnHolder.setBorder(null);
         }
      }
      if (mirrorResetSw)
      {
         ((CommonDialog) parent).showStatusInfo(DSYStringPool.get(379));
         mirrorResetSw = false;
      }
   }

   /**
    * Names are always returned in upper case.
    */
   public String getName()
   {
      return (super.getName().toUpperCase());
   }

   public String getTableSource()
   {
      return (sourceDatabaseTF.getText());
   }

   public String getTableMirror()
   {
      return (mirrorDatabaseTF.getText());
   }

   public void setTableMirror(String mirror)
   {
        mirrorDatabaseTF.setText(mirror);
   }

   /**
    * Only the target is upper-cased on read; getTableSource and getTableMirror return the raw
    * text.
    */
   public String getTableTarget()
   {
      return ((tableTargetTF.getText()).toUpperCase());
   }

   /**
    * Uses the parent's SubscriptionDPropr, or a new one built from the subscription when the
    * parent has none. In the source branch, a selection stores system, instance and database as
    * the master's subs and notifies the parent. A cancel clears all three. Either way the source
    * field then shows getSubSID. In the mirror branch, only a selection stores the chosen alias.
    * Results from any other object only trigger checkPage.
    */
   public void processResult(Object o, Object parms)
   {
      SubscriptionDPropr subDProp = parent.getSubscriptionDPropr();
      if (subDProp == null)
      {
         subDProp = new SubscriptionDPropr(parent.getSubscription());
      }

      if (o instanceof DatabaseSelectionDialog)
      {
         DatabaseSelectionDialog dialog = (DatabaseSelectionDialog) o;
         if (isSourceDatabaseButton)
         {
            if (dialog.databaseSelected())
            {
               subDProp.getMasterAs().setSubs(dialog.getSelectedSystem(),
                                              dialog.getSelectedInstance(),
                                              dialog.getSelectedDatabase());
               parent.processReplicationSourceChanged();
            }
            else
			{
			   subDProp.getMasterAs().setSubs(null, null,null);
		    }
		    sourceDatabaseTF.setText(subDProp.getMasterAs().getSubSID());
		 }
		 else
		 {
		 	if (dialog.databaseSelected())
            {
               subDProp.getMirrorAs().setDatabase(dialog.getSelectedDatabase().getAlias());
               mirrorDatabaseTF.setText(subDProp.getMirrorAs().getDatabase());
            }

		 }
      }
      checkPage();
   }

   /**
    * Edit mode is owned by the parent dialog.
    */
   public boolean isEdit()
   {
      return parent.isEdit();
   }

   /**
    * Row count reported to the inherited layout for the main panel.
    */
   public int getMainPanelRowCount()
   {
      return 4;
   }

   public String getOrigName()
   {
      return parent.getSubscription().getName();
   }

   public String getOrigDescription()
   {
      return parent.getSubscription().getDescription();
   }

   /**
    * Maximum name length passed to the inherited name field.
    */
   public int getNameLength()
   {
      return 18;
   }

   public boolean getNameRequired()
   {
      return true;
   }

   /**
    * Maximum description length; a description is optional.
    */
   public int getMaxDescriptionLength()
   {
      return 128;
   }

   public boolean getDescriptionRequired()
   {
      return false;
   }

   public boolean supportsAdapters()
   {
      return true;
   }

   /**
    * Fixed identifier and signature that this page returns for adapter support.
    */
   public String getAdapterId()
   {
      return "00000000000000000000000001";
   }

   public String getAdapterSignature()
   {
      return "DSYDPROPR";
   }

   /**
    * Adapter changes are forwarded to the parent dialog.
    */
   public void processAdapterChanged()
   {
      parent.processAdapterChanged();
   }

   public Subscription getSubscription()
   {
      return parent.getSubscription();
   }

   public boolean supportsEncryptionLevel()
   {
      return true;
   }

   /**
    * The encryption level is read straight from the parent's subscription.
    */
   public int getSubscriptionEncryptionLevel()
   {
      return getSubscription().getEncryptionLevel();
   }
}
