package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonAuthenticationPage;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.common.CommonJdbcDatasourcePage;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.UICache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Identification page of a SubscriptionJdbcDialog. Besides name and description, it holds the
 * define button, which validates the master and mirror settings, connects to both databases and
 * opens SubscriptionJdbcDefineDialog.
 */
public class SubscriptionJdbcDialogIdentificationPage extends CommonIdentificationPage
  implements ActionListener {

  private SubscriptionJdbcDialog parent;
  private JButton defineSubscriptionButton;
  private SmartField targetTF;
  /**
   * Separate holder so that checkPage can draw a border around the define button.
   */
  private JPanel defineBtnHolder = new JPanel(new BorderLayout());

  public static final String copyrightNotice = "Licensed Materials -- Property of Northwind\n" +
    "(c) Copyright Northwind Systems Limited, 2000-2003.\n" +
    "All Rights Reserved.\n" +
    "US Government Users Restricted Rights -\n" +
    "Use, duplication or disclosure restricted by\n" +
    "GSA ADP Schedule Contract with Northwind Ltd.";

  public SubscriptionJdbcDialogIdentificationPage( SubscriptionJdbcDialog aParent ) {
    super( aParent );
    parent = aParent;
    init();
  }

  public void makeMainPanel( JPanel p ) {
    super.makeMainPanel( p );
    
    defineSubscriptionButton = new JButton( DSYStringPool.get(88) ); // Define the subscription
    defineSubscriptionButton.setMnemonic( DSYStringPool.getMnemonicCode( 88 ) );
    defineSubscriptionButton.addActionListener( this );

    targetTF       = new SmartField(4096, 18 );
    targetTF .addKeyListener( this );

    JPanel p1b2 = getPanel();
    p1b2.setLayout( new BorderLayout( 7, 7 ));
    p1b2.add( new JLabel(), "Center" );  // blank label to mimic label above table field
    defineBtnHolder.add( defineSubscriptionButton, BorderLayout.CENTER );
    p1b2.add( defineBtnHolder, "West" );
    this.getMainPanel().add( p1b2, BorderLayout.SOUTH );

    checkPage();  // ensure define button is appropriate
  }

  public void actionPerformed( ActionEvent e ) {
    parent.clearStatusInfo();

    if( e.getSource().equals( defineSubscriptionButton )) {
      processDefineSubscriptionButton();
    } else {
      super.actionPerformed( e );
    }
    checkPage();  // ensure OK button is appropriate
  }

  /**
   * The checks run in this order and stop at the first failure, showing a message. First, master
   * and mirror names must differ, ignoring case. For a new subscription that is not a put, the
   * mirror name must be valid apart from the master. The master passwords must match, and the
   * mirror passwords must match unless this is a put. Last, the connections must succeed.
   */
  private void processDefineSubscriptionButton() {

    // Copies the page values into the subscription first, because the connection steps read the
    // master and mirror settings from parent.getSubscriptionJdbc().
    parent.setSubscriptionUserValues();

    // simple chk to ensure master and mirror databases are different
    if( parent.getMasterPage().getDatabase().equalsIgnoreCase( ((CommonJdbcDatasourcePage)parent.getMirrorPage()).getDatabase() )) {
      DSYUtilGUI.displayDSYMessage( Messages.DSYM135E, UICache.array(parent.getMasterPage().getDatabase()) );
      return;
    }

    // simple chk to ensure the master DB is unique... it can't be used for any current or future mirror subscription
    // name
    if( !parent.isPut() && !parent.isEdit() && !DSYDatabase.getSingleInstance().isValidMirrorDatabaseNameNotUsingSource(
            parent.getMasterPage().getDatabase(),
            ((CommonJdbcDatasourcePage) parent.getMirrorPage()).getDatabase() )) {
      DSYUtilGUI.displayDSYMessage( Messages.DSYM155E,
                                    new String [] { ((CommonJdbcDatasourcePage)parent.getMirrorPage()).getDatabase(),
                                    parent.getMasterPage().getDatabase() } );
      return;
    }

    // simple chk to ensure the master passwords match
    if( !((CommonAuthenticationPage)parent.getMasterPage()).getPassword().equals( ((CommonAuthenticationPage)parent.getMasterPage()).getConfirmPassword() )) {
      DSYUtilGUI.displayDSYMessage( parent.getMasterPage().getPasswordMismatchId(), parent.getNameParam() );
      return;
    }

    // simple chk to ensure the mirror passwords match
    if( !parent.isPut() && !((CommonAuthenticationPage)parent.getMirrorPage()).getPassword().equals( ((CommonAuthenticationPage)parent.getMirrorPage()).getConfirmPassword() )) {
      DSYUtilGUI.displayDSYMessage( parent.getMirrorPage().getPasswordMismatchId(), parent.getNameParam() );
      return;
    }


    // check that both master and mirror databases can be connected to
    String message = DSYStringPool.get(351,UICache.array(parent.getSubscriptionJdbc().getMasterAs().getDatabase() ));
    parent.showStatusInfo( message );
    ProgressWindow progressIndicator = new ProgressWindow( DSYCenter.getInstance(), message );
    DSYDatabase db = parent.getSubscriptionJdbc().getMasterAs().connect();    
    if( db == null ) {
      parent.clearStatusInfo();        
      progressIndicator.stop();        
      // master database could not be accessed with the given driver and userid
      DSYUtilGUI.displayDSYMessage( Messages.DSYM104E, 
                                    new String [] { parent.getMasterPage().getDatabase(),
                                    ((CommonJdbcDatasourcePage)parent.getMasterPage()).getDriver(),
                                    ((CommonAuthenticationPage)parent.getMasterPage()).getUserid() } );
      return;       
    } else {
      // A master that connects but is a DB2/400 of an unsupported version is also rejected.
      if( db.isDB2400() && !db.isDB2400SupportedVersion() ) {
        parent.clearStatusInfo();        
        progressIndicator.stop();     
        // this database version does not support subscription mirroring
        DSYUtilGUI.displayDSYMessage( Messages.DSYM132E,
                                      UICache.array( parent.getMasterPage().getDatabase() ));         
        return;
      }          
    }

    // In put mode only the master is connected; otherwise the mirror must connect as well. The
    // first progress window is stopped before the second opens.
    if( !parent.isPut() ) {
        message = DSYStringPool.get(351,UICache.array(parent.getSubscriptionJdbc().getMirrorAs().getDatabase() ));
        parent.showStatusInfo( message );
        progressIndicator.stop();
        progressIndicator = new ProgressWindow( DSYCenter.getInstance(), message );
        DSYDatabase mirrordb = parent.getSubscriptionJdbc().getMirrorAs().connect();    
        if( mirrordb == null ) {
          parent.clearStatusInfo();        
          progressIndicator.stop();        
          // mirror database could not be accessed with the given driver and userid
          DSYUtilGUI.displayDSYMessage( Messages.DSYM104E, 
                                        new String [] { ((CommonJdbcDatasourcePage)parent.getMirrorPage()).getDatabase(),
                                        ((CommonJdbcDatasourcePage)parent.getMirrorPage()).getDriver(),
                                        ((CommonAuthenticationPage)parent.getMirrorPage()).getUserid() } );
          return;       
        }          
    }

    progressIndicator.stop();        
    parent.clearStatusInfo();        
     
    // Only the master connection is handed to the define dialog.
    new SubscriptionJdbcDefineDialog( parent, db );
  }

  /**
   * Returns exactly super.isEmpty(); the target field has no effect on it.
   */
  public boolean isEmpty() {
    if( super.isEmpty() ) {
      return true;
    }
    return false;
  }

  public void resetFields() {
    if( targetTF == null ) return;  // during init, fields have not been created yet

    targetTF.setText( "" );

    super.resetFields();
  }

  public void refreshFields() {
    super.refreshFields();

    targetTF.setText( parent.getSubscriptionJdbc().getTarget_database() );

    checkPage();
  }

  public boolean isTargetChanged() {
    if( !getTarget().equals( parent.getSubscriptionJdbc().getTarget_database() ) ) {
      return true;
    }
    return false;
  }

  public boolean isChanged() {
    return super.isChanged() ||
           isTargetChanged();
  }

  /**
   * Enables the define button when this page and the master and mirror pages are valid.
   */
  public void checkPage() {
    if( parent.getMasterPage() == null || parent.getMirrorPage() == null ) return; // not initialized yet

    // parent should be notified of the OK button state (controlled by this Identification page)
    parent.checkButtons();

    // Runs after parent.checkButtons, so the define button state below uses the current OK button
    // state.
    super.checkPage();

    // simple valid chks for master and mirror pages... the mirror user/password/confirm are all checked at the parent (subscriptionJdbc) level
    boolean valid = isPageValid() && ((CommonJdbcDatasourcePage)parent.getMasterPage()).isPageValid() && ((CommonJdbcDatasourcePage)parent.getMirrorPage()).isPageValid();
    defineSubscriptionButton.setEnabled( valid );

    // make it simple on the user ... turn on a red border if the Define Button is enabled but the OK Button is disabled
    // so the user knows why they cannot click OK
    if( defineSubscriptionButton.isEnabled() && !parent.okButton.isEnabled() ) defineBtnHolder.setBorder( BorderFactory.createMatteBorder( 1, 1, 1, 1, Color.red ));
    else defineBtnHolder.setBorder( null );

    // keep the define button disabled once DSYM153E has been displayed
    if( parent.displayedDSYM153E ) {
      // Placed after the enabling above, so it overrides a valid result.
      defineSubscriptionButton.setEnabled( false );
    }

  }

  /**
   * Upper-cased, so isTargetChanged compares the upper-case text with the stored target. A stored
   * value containing lower-case letters always counts as changed.
   */
  public String getTarget() {
    return targetTF.getText().toUpperCase();
  }

  public boolean isEdit() {
    return parent.isEdit();
  }

  public int getMainPanelRowCount() {
    return 2;  // one for name, one for define button
  }

  public String getOrigName() {
    return parent.getSubscription().getName();
  }

  public String getOrigDescription() {
    return parent.getSubscription().getDescription();
  }

  public int getNameLength() {
    return 18;
  }

  public boolean getNameRequired() {
    return true;
  }

  public int getMaxDescriptionLength() {
    return 128;
  }

  public boolean getDescriptionRequired() {
    return false;
  }

  public boolean supportsAdapters() {
    return true;
  }

  public String getAdapterId() {
    return "00000000000000000000000002";
  }

  public String getAdapterSignature() {
    return "DSYJDBC";
  }

  public void processAdapterChanged() {
    parent.processAdapterChanged();
  }

  public Subscription getSubscription() {
    return parent.getSubscription();
  }

  public boolean supportsEncryptionLevel() {
    return true;
  }

  public int getSubscriptionEncryptionLevel() {
    return getSubscription().getEncryptionLevel();
  }
}
