package com.ibm.mobileservices.admin.common;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.adapter.Adapter;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.util.UICache;

import common.HotKeyPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class is used as the base class for the panels that allow
 * these common properties to be set.
 * <br> 
 */
public class CommonIdentificationPage extends HotKeyPanel 
implements KeyListener, ActionListener
{
   //--------------------------------------------------------------------------
   // D A T A
   //--------------------------------------------------------------------------
   private JPanel mainPanel;
   private JPanel mainPanelLabels;
   private JPanel mainPanelFields;
   
   private SmartField nameTF;
   private SmartField descriptionTF;
   private JComboBox  adapterCB;
   private Vector     adaptersVector  = new Vector();
   private JComboBox  encryptionLevelCB;
   
   //--------------------------------------------------------------------------
   // C O N S T R U C T O R S
   //--------------------------------------------------------------------------
   public CommonIdentificationPage(CommonDialog aParent)
   {
      super("","");
   }
   /**
    * Fields are created here rather than in the constructor, so getName, isEmpty and the other
    * field readers must not be called before init. In edit mode the original values are loaded
    * only after the panel is built.
    */
   public void init()
   {
      setLayout(new BorderLayout());
      setBorder(UICache.EmptyBorder_8_5_5_5);

      // Primary Panel
      //--------------
      makeMainPanel(getPanel());
      add("North", mainPanel);
      if (isEdit())
      {
         refreshFields();
      }

   }
   //--------------------------------------------------------------------------
   // M E T H O D S
   //--------------------------------------------------------------------------
   public void makeMainPanel(JPanel p)
   {
      mainPanel = p;

      // Create components
      //------------------
      nameTF   = new SmartField(4096,
         getNameLength());
      nameTF.setRequired(getNameRequired());
      // An LDAP-related object keeps its name read-only and gets no description row. The
      // description field still exists, and getDescription and isChanged still read it.
      if (isLDAPRelatedObject())
         nameTF.setEnabled(false);
      descriptionTF = new SmartField(4096,
         getDescriptionLength());
      descriptionTF.setRequired(getDescriptionRequired());

      nameTF.addKeyListener(this);
      descriptionTF.addKeyListener(this);

      // Create labels for components
      //-----------------------------
      mainPanelLabels = getPanel();
      // Labels and fields share one row count so each label lines up with its field.
      // getMainPanelRowCOUNT adds a row each for adapters and encryption to the base count.
      mainPanelLabels.setLayout(new GridLayout(
         getMainPanelRowCOUNT(), 1, 7, 7));
      JLabel nameLabel  = new JLabel(DSYStringPool.get(252));
      nameLabel.setDisplayedMnemonic(
         DSYStringPool.getMnemonicCode(252));
      nameLabel.setLabelFor(nameTF);
      mainPanelLabels.add(nameLabel);
      if (!isLDAPRelatedObject())
      {
         JLabel descriptionLabel  = 
            new JLabel(DSYStringPool.get(99));
         descriptionLabel.setDisplayedMnemonic(
            DSYStringPool.getMnemonicCode(99));
         descriptionLabel.setLabelFor(descriptionTF);
         mainPanelLabels.add(descriptionLabel);
      }


      mainPanelFields = getPanel();
      mainPanelFields.setLayout(new GridLayout(
         getMainPanelRowCOUNT(), 1, 7, 7));
      mainPanelFields.add(nameTF);
      if (!isLDAPRelatedObject())
         mainPanelFields.add(descriptionTF);
      
      if (supportsAdapters())
      {
         adapterCB = new JComboBox(getAdapterComboBoxItems());
         // The starting selection is made before this page is registered as listener, so building
         // the box does not call processAdapterChanged.
         setAdapterComboBox();
         adapterCB.addActionListener(this);
         // When adapters are supported but hidden, the box is still filled and selected, so
         // isPageValid and getSelectedAdapter work from the hidden selection.
         if (supportsShowingAdapters())
         {
            JLabel adapterLabel  = 
               new JLabel(DSYStringPool.get(1));
            adapterLabel.setDisplayedMnemonic(
               DSYStringPool.getMnemonicCode(1));
            adapterLabel.setLabelFor(adapterCB);
            getMainPanelLabels().add(adapterLabel);
            getMainPanelFields().add(adapterCB);
         }
      }
      else
      {
         // An empty box keeps getAdapterCB non-null when adapters are not supported.
         adapterCB = new JComboBox();
      }      

      // Add encryption level combo box unless WES or LDAP is configured
      //
      if (supportsEncryptionLevel() &&
          !DSYIdfltProperties.getSingleInstance().isWESInstallation() &&
          !DSYDatabase.isLDAPSupported())
      {
         encryptionLevelCB = new JComboBox(getEncryptionLevelComboBoxItems());
         // As with the adapter box, the starting level is selected before the listener is added,
         // so it does not call processEncryptionLevelChanged.
         setEncryptionLevelComboBox();
         encryptionLevelCB.addActionListener(this);

         JLabel encryptionLabel  = 
            new JLabel(DSYStringPool.get(179));
         encryptionLabel.setDisplayedMnemonic(
            DSYStringPool.getMnemonicCode(179));
         encryptionLabel.setLabelFor(encryptionLevelCB);
         getMainPanelLabels().add(encryptionLabel);
         getMainPanelFields().add(encryptionLevelCB);
      }
      else 
      {
         // With an empty box, getSelectedEncryptionLevel returns -1, so callers can tell that no
         // level was offered.
         encryptionLevelCB = new JComboBox();
      }      
      
      // Add label and field panels to main panel
      JPanel p1 = getPanel();
      p1.setLayout(new BorderLayout(7, 7));
      p1.add("West", mainPanelLabels);
      p1.add("Center", mainPanelFields);

      // Main panel
      mainPanel.setLayout(new BorderLayout(7, 7));
      mainPanel.add("North", p1);
   }

   public void keyReleased(KeyEvent e)
   {
      checkPage();
   }
  
   //--------------------------------------------------------------------
   // ActionListener interface
   //--------------------------------------------------------------------
   public void actionPerformed(ActionEvent e)
   {
      // The empty boxes made when a feature is off get no listener, so only populated boxes reach
      // here.
      if (e.getSource().equals(getAdapterCB())){
         processAdapterChanged();
      }
      else if (e.getSource().equals(getEncryptionLevelCB())){
         processEncryptionLevelChanged();
      }
   }
   /**
    * determine if the page is empty
    * @return true if neither name nor description is filled in
    */
   public boolean isEmpty()
   {
      // The adapter and encryption selections are not considered.
      if (nameTF.getText().equals("") &&
         descriptionTF.getText().equals(""))
      {
         return true;
      }
      return false;
   }

   public void resetFields()
   {
      nameTF.setText("");
      descriptionTF.setText("");
      setAdapterComboBox();
      checkPage();
   }

   public void refreshFields()
   {
      // Clearing first means an empty original value still replaces whatever was typed.
      resetFields();
      nameTF.setText(getOrigName());
      descriptionTF.setText(getOrigDescription());
      setAdapterComboBox();    
      checkPage();
   }
   public boolean isPageValid()
   {
      if (nameTF == null) return (false);
      // With adapters supported, an empty adapter list leaves nothing selected, which makes the
      // page invalid even with a name.
      boolean adapterValid = true;

      // The adapter must be valid
      if (supportsAdapters()){
         String adapter = (String)adapterCB.getSelectedItem();
         if (adapter == null || adapter.equals("")){
            adapterValid = false;
         }
      }         
      return (!getName().equals("") && adapterValid);
   }
   public boolean isNameChanged()
   {
      if (!getName().equals(getOrigName()))
      {
         return true;
      }
      return false;
   }
   public boolean isDescriptionChanged()
   {
      if (!getDescription().equals(getOrigDescription()))
      {
         return true;
      }
      return false;
   }
   /**
    * @return is anything on the main tab changed
    */
   public boolean isChanged()
   {
      // && binds tighter than ||, so the adapter only counts when adapters are supported. The
      // encryption level is never compared.
      return isNameChanged() || isDescriptionChanged() ||
             supportsAdapters() && isAdapterChanged();
   }
   /**
    * enable the Sync button
    * @return if the button should be enabled
    */
   public boolean enableSync()
   {
      // Only the name is required for Sync; the adapter is not checked here.
      return !getName().equals("");
   }
   /**
    * Hook for subclasses. It is called after each key release, reset and refresh.
    */
   public void checkPage(){};

   public String getName()
   {
      return nameTF.getText();
   }
   public String getDescription()
   {
      return descriptionTF.getText();
   }
   public SmartField getNameTF()
   {
      return nameTF;
   }
   public JPanel getMainPanel()
   {
      return mainPanel;
   }
   public JPanel getMainPanelLabels()
   {
      return mainPanelLabels;
   }
   public JPanel getMainPanelFields()
   {
      return mainPanelFields;
   }
   public static String getTabTitle()
   {
      return DSYStringPool.get(214);
   }
   public boolean isEdit()
   {
      return false;
   }
   public int getMainPanelRowCount()
   {
      return 2;
   }
   private int getMainPanelRowCOUNT()
   {
      // Example: the base of 2, with adapters and encryption both supported, gives 4 rows.
      int rows = getMainPanelRowCount();
      if (supportsAdapters())
         rows++;
      if (supportsEncryptionLevel())
         rows++;
      return rows;
   }
   public String getOrigName()
   {
      return "";
   }
   public String getOrigDescription()
   {
      return "";
   }
   public int getNameLength()
   {
      return 254;
   }
   public boolean getNameRequired()
   {
      return true;
   }
   public int getDescriptionLength()
   {
      return 128;
   }
   public boolean getDescriptionRequired()
   {
      return false;
   }
   
   public JComboBox getAdapterCB()
   {
      return adapterCB;
   }
   
   /**
    * Builds the adapter combo box items from the matching adapters.
    */
   private String[] getAdapterComboBoxItems() 
   {
      if (!supportsAdapters()) return null;

      // A null signature lists every adapter with an unknown signature; otherwise only adapters
      // matching the signature are listed. The vector is replaced, and setAdapterComboBox and
      // getSelectedAdapter read it afterwards.
      if (getAdapterSignature() == null)
         adaptersVector = Adapter.getAdaptersAllUnknown(getSubscription().getDatabase());
      else   
         adaptersVector = Adapter.getAdaptersBySignature(
            getSubscription().getDatabase(), getAdapterSignature()); 
      // Item i is the name-description of adapter i, so combo index and vector index coincide.
      // setAdapterComboBox depends on this.
      String [] items = new String[adaptersVector.size()];

      for(int i = 0; i < adaptersVector.size(); i++){
         Adapter adap = (Adapter)adaptersVector.elementAt(i);
         items[i] = adap.getNameDescription();
      }
      return items;
   }
  
   /**
    * Selects the subscription's adapter in the combo box, otherwise
    * the adapter matching the default adapter id.
    */
   private void setAdapterComboBox() 
   {
      if (!supportsAdapters()) return;

      // The subscription's own adapter wins and ends the scan. Otherwise the last adapter whose id
      // equals getAdapterId is chosen, and failing both, the first item.
      int index = -1;
      int defaultIndex = 0;

      try{   
         for(int i = 0; i < adaptersVector.size(); i++){
            Adapter adap = (Adapter)adaptersVector.elementAt(i);
            if (adap.getId().equals(getAdapterId()))
               defaultIndex = i;
            if (getSubscription() != null && getSubscription().getAdapter() != null &&
                getSubscription().getAdapter().getId() != null &&
                getSubscription().getAdapter().getId().equals(adap.getId())){
               index = i;
               break;
            }
         }
      }
      catch(Exception e){}

      // On an empty list setSelectedIndex(0) throws and is caught, leaving nothing selected.
      try{
         if (index != -1)
            adapterCB.setSelectedIndex(index);
         else
            adapterCB.setSelectedIndex(defaultIndex);
      }
      catch(Exception e){}
      
   }
   /**
    * determine if the selected adapter differs from the subscription's adapter
    * @return if the adapter is changed
    */  
   public boolean isAdapterChanged() 
   {
      // Adapters are compared by their displayed name-description. With no subscription, or a
      // subscription without an adapter, the selection always counts as changed.
      if (!supportsAdapters()) return false;

      if (getSubscription() != null && getSubscription().getAdapter() != null)
      {
         if (adapterCB.getSelectedItem() == null ||
             !adapterCB.getSelectedItem().equals(
             getSubscription().getAdapter().getNameDescription()))
            return true;
         else
            return false;
      }
      return true;
   }

   /** get the adapter Id */
   public String getAdapter_id()
   {
      Adapter adap = getSelectedAdapter();
      if (adap != null)
         return adap.getId();
      else
         return null;
   }

   /** get the selected adapter */
   public Adapter getSelectedAdapter()
   {
      // Resolves the selection back to an Adapter by its displayed text. The first adapter with
      // that text is returned, and null when adapters are unsupported or nothing matches.
      if (!supportsAdapters()) return null;

      Adapter adap = null;

      for(int i = 0; i < adaptersVector.size(); i++){
         adap = (Adapter)adaptersVector.elementAt(i);
         if(adap.getNameDescription().equals((String) adapterCB.getSelectedItem()))
            return adap;
      }
      return null;
   }

   public boolean supportsAdapters()
   {
      return false;
   } 

   /**
    * By default show the adapter
    */
   public boolean supportsShowingAdapters()
   {
      return true;
   }

   /**
    * Get the adapter id.
    * Subclasses override this; the default is null.
    */
   public String getAdapterId()
   {
      return null;
   }
   /**
    * Get the adapter signature.
    * Subclasses override this; the default is null.
    */
   public String getAdapterSignature()
   {
      return null;
   }
   public void processAdapterChanged(){}
   public Subscription getSubscription()
   {
      return null;
   }

   // -------------------------------------------------
   // Encryption Level
   // -------------------------------------------------

   /**
    * get the combo box containing the encryption levels
    * @return the encryption Level combo box
    */
   public JComboBox getEncryptionLevelCB()
   {
      return encryptionLevelCB;
   }
  
   /**
    * Returns the encryption level combo box items.
    */
   private String[] getEncryptionLevelComboBoxItems() 
   {
      // The position of each entry is the encryption level. getSelectedEncryptionLevel returns the
      // index and setEncryptionLevelComboBox selects by it, so levels run 0 to 2 in this order.
      if (!supportsEncryptionLevel()) 
         return null;
      else
         return new String[] {
            DSYStringPool.get(185),
            DSYStringPool.get(183),
            DSYStringPool.get(181)
         };
   }
  
   /**
    * Selects the subscription's encryption level in the combo box.
    */
   private void setEncryptionLevelComboBox() 
   {
      if (!supportsEncryptionLevel()) return;

      // -1 selects the first entry. A level outside 0..2 makes setSelectedIndex throw; the
      // exception is swallowed and the box keeps the first entry, which a filled JComboBox selects
      // on creation.
      int index = getSubscriptionEncryptionLevel();
      int defaultIndex = 0;

      try{ 
         if (index != -1)
            encryptionLevelCB.setSelectedIndex(index);
         else
            encryptionLevelCB.setSelectedIndex(defaultIndex);
      }
      catch(Exception e){}
      
   }
   /**
    * Indicates if this object supports the ability to select an 
    * encryption level.  Should be overridden by implementing classes
    * for which this feature is available.
    * @return false for all subclasses by default.
    */
   public boolean supportsEncryptionLevel()
   {
      return false;
   } 

   /**
    * Returns the selected encryption level.
    * @return Encryption level as from the combo box selection.
    */
   public int getSelectedEncryptionLevel()
   {
      // Returns -1 when the box is empty, as it is when encryption is not offered.
      return encryptionLevelCB.getSelectedIndex();
   }

   /**
    * Perform processing required when the selected encryption
    * level changes.  Default implementation does nothing. 
    */
   public void processEncryptionLevelChanged()
   {
   }
   /**
    * Get the subscription's encryption level.
    * Subclasses override this; the default is 0.
    */
   public int getSubscriptionEncryptionLevel()
   {
      return 0;
   }

   /**
    * Default implementation indicating whether 
    * or not this is a LDAP-related object.
    * @return false if this is not a "relatedLDAPObject"
    */
   public boolean isLDAPRelatedObject()
   {
      return false;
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
